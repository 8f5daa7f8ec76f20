/*
 * Field-only annotation holding an integer in either value or id, each 0 when not given, and
 * readable by reflection while the app runs.
 */
package cn.sh.ideal.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)//表示该注解能写在字段、枚举常量上
@Retention(RetentionPolicy.RUNTIME)//注解有效的阶段。定义成RUNTIME这样才能在运行时获取到注解里的数据并且拿来干活
public @interface BindView {
    int value() default 0;
    int id() default 0;
}
