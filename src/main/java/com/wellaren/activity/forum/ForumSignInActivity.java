/*
 * Shows a sign-in form for the forum module named by the ARG_MODULE_ID extra, and a click runs
 * SignInTask off the main thread. The task hands the typed name and password to the shared
 * ForumRepository and then calls signIn, which reads them back from there, so that order matters.
 * Only a successful result stores them in the CredentialStore for that module and finishes with
 * RESULT_OK. A refusal keeps the screen open and toasts the server's message.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lucky.draw.winner.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumRepository;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum module given as ARG_MODULE_ID, stores the credentials and returns OK.
 */
public class ForumSignInActivity extends Activity {
  private ApplicationContext context;
  private long moduleId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.forum_sign_in);
    context = (ApplicationContext) getApplicationContext();
    // Without the extra the id is 0, which getModule turns into a module with no URL unless 0 is
    // the configured id.
    moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
    findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new SignInTask(text(R.id.user_name), text(R.id.password)).execute();
      }
    });
  }

  private String text(int id) {
    return ((EditText) findViewById(id)).getText().toString();
  }

  private final class SignInTask extends BackgroundTask {
    private final String username;
    private final String password;

    SignInTask(String username, String password) {
      this.username = username;
      this.password = password;
    }

    @Override
    protected Object doInBackground() {
      try {
        context.forumRepository.setCredentials(username, password);
        return context.forumRepository.signIn(moduleId);
      } catch (Exception ex) {
        // Any exception ends as null, which onPostExecute passes over: no toast and no result.
        ErrorLogger.log(ex);
        return null;
      }
    }

    @Override
    protected void onPostExecute(Object result) {
      ForumRepository.ServiceResult<?> signIn = (ForumRepository.ServiceResult<?>) result;
      if (signIn != null && signIn.success) {
        ForumModule module = context.forumRepository.getModule(moduleId);
        context.credentialStore.setUsername(module, username);
        context.credentialStore.setPassword(module, password);
        setResult(RESULT_OK);
        finish();
      } else if (signIn != null && signIn.message != null) {
        Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
      }
    }
  }
}
