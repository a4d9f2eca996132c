// Stand-in for the image library's image view: written from its callers. Shows a drawable resource
// at once and downloads an http(s) image off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.a.a.d;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
  private d controller;

  public SimpleDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public d getController() {
    return controller;
  }

  /** Shows the controller's image. */
  public void setController(final d controller) {
    if (controller == this.controller) {
      return;
    }
    this.controller = controller;
    setOnClickListener(null);
    if ("res".equals(controller.uri.getScheme())) {
      setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
      return;
    }
    // Each call downloads the image again on a new thread, with no memory or disk cache, unlike
    // the library, whose pipeline caches images.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try (InputStream in = new URL(controller.uri.toString()).openStream()) {
          final Bitmap bitmap = BitmapFactory.decodeStream(in);
          post(new Runnable() {
            @Override
            public void run() {
              if (SimpleDraweeView.this.controller == controller) {
                setImageBitmap(bitmap);
              }
            }
          });
        } catch (IOException ex) {
          Log.w("SimpleDraweeView", "Image not loaded: " + controller.uri, ex);
          if (controller.d_3) {
            post(new Runnable() {
              @Override
              public void run() {
                retryOnTap(controller);
              }
            });
          }
        }
      }
    }).start();
  }

  private void retryOnTap(final d controller) {
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SimpleDraweeView.this.controller = null;
        setController(controller);
      }
    });
  }
}
