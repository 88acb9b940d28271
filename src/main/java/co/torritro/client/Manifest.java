package co.torritro.client;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String client="getui.permission.GetuiService.co.torritro.client";
    }
}
