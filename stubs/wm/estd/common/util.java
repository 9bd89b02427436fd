// Stand-in for the shared standards library's service class (wm.estd.common.util).
package wm.estd.common;

public final class util {

	public static Object nsDecls = null;
}
