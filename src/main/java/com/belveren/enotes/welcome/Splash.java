/*
 * Launch activity that at once starts WelcomeActivity and finishes, so it is not left on the back
 * stack.
 */
package com.belveren.enotes.welcome;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class Splash extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.startActivity(new Intent(this, WelcomeActivity.class));
    this.finish();
  }
}
