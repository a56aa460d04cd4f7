/*
 * Abstract keyboard bridge. Subclasses show the input with initial content, prompt, button label,
 * maximum length, multiline and confirm-hold options, and also hide it or replace its text. Edits,
 * completion and confirmation are reported to native code with the current text.
 */
package global.runtime;

abstract class ModuleKeyboardJNI {
    public abstract void _show(String content, String prompt, String positiveBtnName, int maxLength, boolean multiline,
                               boolean confirmHold);

    public abstract void _hide();

    public abstract void _updateContent(String content);

    public native void nativeCreate(long nativePtr);

    public native void nativeOnInputChanged(long nativePtr, String content);

    public native void nativeOnComplete(long nativePtr, String content);

    public native void nativeOnConfirm(long nativePtr, String content);

    public native void nativeDestroy(long nativePtr);

    // 原生初始化方法
    private native static void NativeInit();

    // 构造函数
    public ModuleKeyboardJNI() {
    }

    // 静态代码块，用于加载原生初始化
    static {
        NativeInit();
    }
}
