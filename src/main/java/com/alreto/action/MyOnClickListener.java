/*
 * Single-method callback that receives the view that was clicked.
 */
package com.alreto.action;

import android.view.View;

public interface MyOnClickListener {
      public  void onClick(View v);
}
