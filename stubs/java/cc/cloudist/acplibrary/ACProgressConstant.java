// Stand-in for the ACP progress-dialog library (cc.cloudist.acplibrary), which is served nowhere.
package cc.cloudist.acplibrary;

public final class ACProgressConstant {

    public static final int DIRECT_CLOCKWISE = 0;

    private ACProgressConstant() {
    }
}
