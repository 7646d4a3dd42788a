package sing;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;

/**
 * Stand-in for the sing view-binding library: binds {@link BindView} fields and {@link OnClick}
 * methods by reflection. A missing view is an error, as a required binding is.
 */
public class ButterKnife {

    public static void bind(Activity target) {
        bind(target, target.getWindow().getDecorView());
    }

    public static void bind(Object target, View source) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, find(source, bind.value(), field.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick click = method.getAnnotation(OnClick.class);
                if (click == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : click.value()) {
                    find(source, id, method.getName()).setOnClickListener(v -> {
                        try {
                            method.invoke(target);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                        }
                    });
                }
            }
        }
    }

    private static View find(View source, int id, String member) {
        View view = source.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Required view with ID " + id + " for '" + member + "' was not found");
        }
        return view;
    }
}
