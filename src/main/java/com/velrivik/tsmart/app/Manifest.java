/*
 * Holds permission name strings as constants in a nested class, so other code can refer to them
 * without retyping the literal text.
 */
package com.velrivik.tsmart.app;

/**
 * 权限声明类
 */
public final class Manifest {
  /**
   * These are compile-time constant strings, so code that uses them gets the text inlined and must
   * be recompiled if a value changes.
   */
  public static final class permission {
    /**
     * All names use the com.velrivik.ankola prefix, not this class's package.
     */
    public static final String PROCESS_PUSH_MSG = "com.velrivik.ankola.permission.PROCESS_PUSH_MSG";
    public static final String MIPUSH_RECEIVE = "com.velrivik.ankola.permission.MIPUSH_RECEIVE";
    public static final String PUSH_WRITE_PROVIDER = "com.velrivik.ankola.permission.PUSH_WRITE_PROVIDER";
    public static final String PUSH_PROVIDER = "com.velrivik.ankola.permission.PUSH_PROVIDER";
    /**
     * Unlike the other names, this one has a push segment before permission.
     */
    public static final String MESSAGE = "com.velrivik.ankola.push.permission.MESSAGE";
    public static final String C2D_MESSAGE = "com.velrivik.ankola.permission.C2D_MESSAGE";
  }
}
