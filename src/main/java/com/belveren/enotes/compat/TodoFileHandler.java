package com.belveren.enotes.compat;

public final class TodoFileHandler {

    private final String baseFile;
    private final String htmlString;
    private final String todoFileRegex;
    /**
     * Stays false until wrapTodo finds a match.
     */
    private boolean todoFound;

    public TodoFileHandler(String baseFile, String todoFileRegex, String htmlString) {
        this.baseFile = baseFile;
        this.todoFileRegex = todoFileRegex;
        this.htmlString = htmlString;
    }

    /**
     * Check if the baseFile matches the todo file regex and, if so, wrap the
     * text in a todo code block so that the todo file still looks like a to do file and not like
     * a normal markdown document when rendered.
     * @return The text -- wrapped if the baseFile is a todo file
     */
    public final String wrapTodo() {

        String ret = this.htmlString;
        try {

            if ((new kotlin.text.Regex(this.todoFileRegex)).matches(this.baseFile)) {

                this.todoFound = true;
                // The 13-backtick fence outlasts any shorter backtick run inside the text, so the
                // text can't close the block early.
                ret = "---\ntitle:ToDo.txt\n...\n\n" + "`````````````todo\n" + ret + "\n`````````````";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public final boolean getTodoFound() {
        return this.todoFound;
    }
}
