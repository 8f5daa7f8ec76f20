/*
 * Walks the target's class and each superclass up to, but not including, Object, and gives every
 * field annotated with BindView the view found under root by its id.
 */
package cn.sh.ideal.util;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 按 {@link BindView} 注解为字段找到对应的控件
 */
public class GetViewUtils {

	/** 为 target（及其父类）中带 BindView 的字段赋上 root 里同 id 的控件 */
	public static void parseAnnotations(Object target, View root) {
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				// A non-zero value wins over id, so either attribute can carry the resource id.
				int id = bind.value() != 0 ? bind.value() : bind.id();
				try {
					field.setAccessible(true);
					field.set(target, root.findViewById(id));
				} catch (IllegalAccessException e) {
					Lg.e("bind " + field.getName() + ": " + e);
				}
			}
		}
	}
}
