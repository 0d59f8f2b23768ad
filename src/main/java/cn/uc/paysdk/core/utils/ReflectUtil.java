package cn.uc.paysdk.core.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 * 
 */
public class ReflectUtil {

    public static <T> T newInstance(Class<T> clazz, Object... args) {
        return newInstance(clazz, typesOf(args), args);
    }

    /**
     * 
     * 构建对象实例
     * 
     * @param clazz
     *            类
     * @param types
     *            参数类型
     * @param args
     *            参数
     * 
     * @return 构造后的对象
     */
    public static <T> T newInstance(Class<T> clazz, Class<?>[] types, Object... args) {
        T result = null;
        try {
            Constructor<T> constructor;
            if (types == null || types.length == 0) {
                constructor = clazz.getDeclaredConstructor();
            } else {
                constructor = clazz.getDeclaredConstructor(types);
            }
            if (constructor != null) {
                constructor.setAccessible(true);
            }
            result = constructor.newInstance(args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 获取类方法
     * 
     * @param clazz
     *            类
     * @param name
     *            方法名
     * @param params
     *            参数类型
     * @return 方法反射
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... params) {
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, params);
            method.setAccessible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return method;
    }

    /**
     * 获取类字段
     * @param clazz 
     *            类
     * @param name
     *            字段名
     * 
     * @return 字段反射
     */
    public static Field getField(Class<?> clazz, String name) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(name);
            field.setAccessible(true);
        } catch (Throwable t) {
            
        }
        return field;
    }

    /**
     * 获取实例的字段值
     * 
     * @param instance
     *            实例
     * @param fieldNames
     *            字段名(若有多个字段，则按照一定优先级从前往后寻找，第一个查找到的字段返回,若所有字段没有找到，则返回null)
     * 
     * @param <T>
     *            字段类型
     * @return 字段值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object instance, String... fieldNames) {
        T result = null;
        if (instance != null && fieldNames.length != 0) {
            try {
                Class<?> clazz = instance.getClass();
                for (String name : fieldNames) {
                    Field field = getField(clazz, name);
                    if (field != null) {
                        result = (T) field.get(instance);
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * 获取类的静态字段值
     * 
     * @param clazz
     *            类
     * @param fieldNames
     *            字段名(若有多个字段，则按照一定优先级从前往后寻找，第一个查找到的字段返回,若所有字段没有找到，则返回null)
     * @param <T>
     *            字段类型
     * @return 字段值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStaticFieldValue(Class<?> clazz, String... fieldNames) {
        T result = null;
        if (clazz != null && fieldNames.length != 0) {
            try {
                for (String name : fieldNames) {
                    Field field = getField(clazz, name);
                    if (field != null) {
                        result = (T) field.get(null);
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * 静态方法调用
     * 
     * @param className
     *            类名称
     * @param methodName
     *            方法名称
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invokeStatic(String className, String methodName, Object... args) {
        return invokeStatic(className, methodName, typesOf(args), args);
    }

    /**
     * 静态方法调用
     * 
     * @param className
     *            类名称
     * @param methodName
     *            方法名称
     * @param parameterTypes
     *            参数类型
     * 
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object result = null;
        try {
            Class<?> clazz = Class.forName(className);
            result = invokeStatic(clazz, methodName, parameterTypes, args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 静态方法调用
     * 
     * @param clazz
     *            类
     * @param methodName
     *            方法名称
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invokeStatic(Class<?> clazz, String methodName, Object... args) {
        return invokeStatic(clazz, methodName, typesOf(args), args);
    }

    /**
     * 静态方法调用
     * 
     * @param clazz
     *            类
     * @param methodName
     *            方法名称
     * @param parameterTypes
     *            参数类型
     * 
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object result = null;
        try {
            result = invokeDeclared(null, clazz, methodName, parameterTypes, args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 方法调用
     * 
     * @param method
     *            方法
     * 
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invoke(Method method, Object... args) {
        return invoke(null, method, args);
    }

    /**
     * 方法调用
     * 
     * @param instance
     *            实例
     * @param methodName
     *            方法名称
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invokeMethod(Object instance, String methodName, Object... args) {
        return invokeDeclared(instance, instance.getClass(), methodName, typesOf(args), args);
    }

    /**
     * 方法调用
     * 
     * @param method
     *            方法
     * @param instance
     *            实例
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invoke(Object instance, Method method, Object... args) {
        Object result = null;
        try {
            result = method.invoke(instance, args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 方法调用
     * 
     * @param instance
     *            实例
     * @param methodName
     *            方法名称
     * @param parameterTypes
     *            参数类型
     * 
     * @param args
     *            方法参数
     * 
     * @return 调用结果
     */
    public static Object invokeMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object... args) {
        return invokeDeclared(instance, instance.getClass(), methodName, parameterTypes, args);
    }

    /**
     * 方法调用
     * 
     * @param instance
     *            实例
     * @param clazz
     *            类
     * @param methodName
     *            方法名称
     * @param parameterTypes
     *            参数类型
     * @param args
     *            方法参数
     * @return 调用结果
     */
    public static Object invokeDeclared(Object instance, Class<?> clazz, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        Object result = null;
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            result = method.invoke(instance, args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * @param className
     *            类名称
     * @param args
     *            方法参数
     * @return 新实例
     */
    public static Object newInstanceByName(String className, Object... args) {
        Object instance = null;
        try {
            Class<?> clazz = Class.forName(className);
            Constructor<?> constructor;
            constructor = clazz.getConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    public static Class<?> toPrimitive(Class<?> clazz) {
        if (clazz.equals(Boolean.class)) {
            clazz = boolean.class;
        } else if (clazz.equals(Integer.class)) {
            clazz = int.class;
        } else if (clazz.equals(Float.class)) {
            clazz = float.class;
        } else if (clazz.equals(Double.class)) {
            clazz = double.class;
        } else if (clazz.equals(Short.class)) {
            clazz = short.class;
        } else if (clazz.equals(Long.class)) {
            clazz = long.class;
        } else if (clazz.equals(Byte.class)) {
            clazz = byte.class;
        } else if (clazz.equals(Character.class)) {
            clazz = char.class;
        }
        return clazz;
    }

    private static Class<?>[] typesOf(Object... args) {
        Class<?>[] types = null;
        if (args != null && args.length > 0) {
            types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> clazz = args[i].getClass();
                Class<?> targetClazz = toPrimitive(clazz);
                types[i] = targetClazz;
            }
        }
        return types;
    }
}
