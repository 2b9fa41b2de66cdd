/*
 * Lazily created shared first-in, first-out list of runnables. runPending drains it in order,
 * including tasks added while it runs, since the size is rechecked on each pass.
 */
package com.belveren.enotes.edit;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
    private static TaskQueue instance;
    private List<Runnable> queue;

    private TaskQueue(){
        queue = new ArrayList<>();
    }

    public static TaskQueue getInstance(){
        if (instance == null) instance = new TaskQueue();
        return instance;
    }

    public void enqueue(Runnable runnable){
        queue.add(runnable);
    }

    public void runPending(){
        while(queue.size()>0){
            Runnable task = queue.get(0);
            queue.remove(0);
            task.run();
        }
    }
}
