/*
 * Base activity that sets up each screen, keeps a static stack of live activities and applies
 * custom transition animations. onCreate runs the subclass hooks in a fixed order: initBefore,
 * then the layout from getLayoutId, then initView, and finally pushes the activity onto the stack.
 * finish and onDestroy remove it from the stack again. The mStateSaved flag is set by
 * onSaveInstanceState and onStop and cleared by onStart and onResume. While it is set, key and
 * back presses are not passed to the platform handlers.
 */
package com.fennorex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Stack;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every BaseActivity instance shares one stack until the process ends.
     */
    private static final Stack<AppCompatActivity> activityStack = new Stack<>();
    protected BaseActivity mActivity;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Set on the first window focus change, which comes after onCreate has finished and the window
     * is shown.
     */
    protected boolean mIsOnCreateFinish;
    private boolean mStateSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this.getApplicationContext();
        this.mActivity = this;
        this.mInflater = this.getLayoutInflater();
        // Runs before setContentView, so subclass work here happens before the layout exists;
        // views can only be looked up from initView on.
        this.initBefore();
        this.setContentView(this.getLayoutId());
        this.mStateSaved = false;
        this.initView();
        if (activityStack != null) {
            // Pushed only after initView returns, so an exception in initView leaves the activity
            // off the stack.
            activityStack.push(this);
        }
    }

    protected void initBefore() {
    }

    protected abstract void initView();

    protected abstract int getLayoutId();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mIsOnCreateFinish = true;
    }

    @Override
    public void finish() {
        if (activityStack != null) {
            activityStack.remove(this);
        }

        super.finish();
        // Uses no enter animation and left_view as the exit animation; it runs after super.finish
        // so it applies to the closing transition.
        this.overridePendingTransition(0, R.anim.left_view);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.right_view, R.anim.start_view);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.right_view, R.anim.start_view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mStateSaved = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mStateSaved = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mStateSaved = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mStateSaved = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, which consumes the event, whenever state has been saved; otherwise the
        // default handling decides.
        return this.mStateSaved || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back presses between onSaveInstanceState or onStop and the next onStart or onResume are
        // dropped.
        if (!this.mStateSaved) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityStack != null) {
            activityStack.remove(this);
        }

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void finishAllActivity() {
        if (activityStack != null) {
            // finish() removes the activity from the stack, so iterate over a copy
            for (AppCompatActivity activity : new ArrayList<>(activityStack)) {
                if (activity != null) {
                    activity.finish();
                }
            }

            activityStack.clear();
        }

    }

    public void popActivity() {
        if (activityStack != null) {
            // Stack.pop throws EmptyStackException when the stack is empty.
            activityStack.pop();
        }

    }
}
