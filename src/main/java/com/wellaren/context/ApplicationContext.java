/*
 * Sets up the app-wide objects when the process starts: it reads the app config, creates the one
 * ForumRepository and CredentialStore that screens reach through this class, and gives the
 * configured module its server URL.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.CredentialStore;
import com.wellaren.data.ForumRepository;

/**
 * The application: holds the app config, the forum repository and the credential store.
 */
public class ApplicationContext extends Application {
  public AppConfig appConfig;
  public ForumRepository forumRepository;
  public CredentialStore credentialStore;

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      appConfig = AppConfig.load(this);
    } catch (Exception ex) {
      throw new IllegalStateException("app_config.json cannot be read", ex);
    }
    forumRepository = new ForumRepository();
    forumRepository.getModule(appConfig.forumModuleId).url = appConfig.forumUrl;
    credentialStore = new CredentialStore(this);
  }
}
