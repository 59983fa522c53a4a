/*
 * Permission-name string constants for this package, grouped under a nested permission class in
 * the same way as the platform's Manifest.permission.
 */
package com.lantera.qinghua;

@SuppressWarnings("ALL")
    public final class Manifest {
        public static final class permission {
            public static final String C2D_MESSAGE = "com.lantera.qinghua.engine.permission.C2D_MESSAGE";
            public static final String MIPUSH_RECEIVE = "com.lantera.qinghua.permission.MIPUSH_RECEIVE";
        }
      }
