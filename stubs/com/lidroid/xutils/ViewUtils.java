// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Injection by annotation on the handler's own class: @ContentView calls setContentView(int),
 * each @ViewInject field gets the view of its id (left as it is when the view is not found),
 * each @OnClick method (private too) becomes the click listener of its ids' views.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, root);
    }

    /** finder is the Activity or the root View that holds the views. */
    private static void injectObject(final Object handler, Object finder) {
        Class<?> type = handler.getClass();
        ContentView contentView = type.getAnnotation(ContentView.class);
        if (contentView != null) {
            try {
                type.getMethod("setContentView", int.class).invoke(handler, contentView.value());
            } catch (Exception e) {
                Log.e(TAG, "setContentView", e);
            }
        }
        for (Field field : type.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            try {
                View view = findView(finder, viewInject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(handler, view);
                }
            } catch (Exception e) {
                Log.e(TAG, "inject " + field.getName(), e);
            }
        }
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = findView(finder, id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(handler, v);
                            } catch (Exception e) {
                                Log.e(TAG, "onClick " + method.getName(), e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static View findView(Object finder, int id) {
        return finder instanceof Activity ? ((Activity) finder).findViewById(id) : ((View) finder).findViewById(id);
    }
}
