/*
 * Shows a text input bar over the game for native code: an UnderlineEditText with a confirm
 * button, built into the game layout on first use and only made visible again afterwards. Native
 * calls _show, _hide and _updateContent from any thread, and each posts a task to the main looper.
 * ShowInputTask reaches showInput, which sets the field, the button label, the IME action and the
 * input type, then asks the input method to show. hideKeyboard closes the soft keyboard for the
 * layout's window, and the locale chosen at construction picks the label language.
 */
package global.runtime;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Locale;

    public final class KeyboardModule extends ModuleKeyboardJNI {
        /**
         * Confirm button fill colours: NORMAL_COLOR at rest and PRESSED_COLOR while pressed.
         */
        public static final int NORMAL_COLOR = Color.parseColor("#1fa014");
        public static final int PRESSED_COLOR = Color.parseColor("#008e26");
        public final Context context;
        /**
         * Set once in the constructor when the locale country is CN, in any case. It selects the
         * non-English confirm labels; for any other country it stays false.
         */
        public boolean isChinese;
        /**
         * Written by showInput for every confirm type, unknown ones included, and applied to the
         * button near the end of that method.
         */
        public String confirmText;
        /**
         * Null until the first showInput builds the views, which later calls reuse.
         */
        public TouchDismissLayout container;
        public UnderlineEditText inputView;
        public Button confirmButton;

        /**
         * Starts true and is overwritten by every showInput call.
         */
        public boolean multiLine;
        /**
         * Kept so each show can recompute the button margins from the current input padding.
         */
        public RelativeLayout.LayoutParams buttonParams;
        public final SUDRuntimeRelativeLayout layout;
        public final GameSystemJNI gameSystem;

        public KeyboardModule(GameSystemJNI gameSystemImpl, SUDRuntimeRelativeLayout layout) {
            this.container = null;
            this.confirmText = null;
            this.confirmButton = null;
            this.inputView = null;
            this.multiLine = true;
            this.context = gameSystemImpl.context;
            this.layout = layout;
            Resources res = this.context.getResources();
            Configuration conf = res.getConfiguration();
            Locale locale = conf.locale;
            String country = locale.getCountry();
            if (country.equalsIgnoreCase("cn")) {
                this.isChinese = true;
            }
            this.gameSystem = gameSystemImpl;
            gameSystemImpl.addGameStateChangeListener(new KeyboardStateListener(this));
        }

        /**
         * Views may only be touched on the main thread, so every entry point posts to the main
         * looper, and posted tasks run in the order they were posted.
         */
        @Override
        public final void _show(final String text, final String confirmType, final String inputType, final int maxLength, final boolean confirmHold, final boolean multiLine) {
            (new Handler(Looper.getMainLooper())).post(new ShowInputTask(this, text, confirmType, inputType, maxLength, confirmHold, multiLine));
        }

        @Override
        public final void _hide() {
            (new Handler(Looper.getMainLooper())).post(new HideInputTask(this));
        }

        @Override
        public final void _updateContent(String text) {
            (new Handler(Looper.getMainLooper())).post(new KeyboardTextUpdateTask(this, text));
        }

        /**
         * Static and run on the main thread by ShowInputTask. maxLength becomes a length filter,
         * and confirmHold is stored as inputActive and also picks the plain text input type when
         * no special type is given.
         */
        public static void showInput(KeyboardModule module, String text, String confirmType, String inputType, int maxLength, boolean confirmHold, boolean multiLine) {
            View existing = module.container;
            if (existing == null) {
                // Build the input bar once: an edit text with a confirm button on its right
                TouchDismissLayout newContainer = new TouchDismissLayout(module, module.context);
                module.container = newContainer;
                newContainer.setFitsSystemWindows(true);
                ViewGroup root = module.container;
                UnderlineEditText newInput = new UnderlineEditText(module, module.context);
                module.inputView = newInput;
                newInput.setBackgroundColor(Color.WHITE);
                // Ids 1 and 2 are the anchors that the addRule calls below refer to, so they must
                // stay distinct within the container.
                module.inputView.setId(1);
                module.inputView.setOnFocusChangeListener(new FocusHideListener(module));
                RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                inputParams.addRule(RelativeLayout.LEFT_OF, 2);
                inputParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                root.addView(module.inputView, inputParams);

                Button button = new Button(module.context);
                module.confirmButton = button;
                button.setTextColor(Color.WHITE);
                // One radius for all eight corner values rounds every corner equally, and both
                // state drawables share the shape.
                float radius = 7;
                float[] radii = new float[8];
                radii[0] = radius;
                radii[1] = radius;
                radii[2] = radius;
                radii[3] = radius;
                radii[4] = radius;
                radii[5] = radius;
                radii[6] = radius;
                radii[7] = radius;
                RoundRectShape shape = new RoundRectShape(radii, null, null);
                ShapeDrawable normalDrawable = new ShapeDrawable();
                normalDrawable.setShape(shape);
                normalDrawable.getPaint().setStyle(Paint.Style.FILL);
                normalDrawable.getPaint().setColor(NORMAL_COLOR);
                ShapeDrawable pressedDrawable = new ShapeDrawable();
                pressedDrawable.setShape(shape);
                pressedDrawable.getPaint().setStyle(Paint.Style.FILL);
                pressedDrawable.getPaint().setColor(PRESSED_COLOR);
                StateListDrawable background = new StateListDrawable();
                // The pressedDrawable entry comes before the empty state set. StateListDrawable
                // takes the first matching entry, and an empty set matches every state, so the
                // reverse order would never show the pressed colour.
                background.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                background.addState(new int[0], normalDrawable);
                module.confirmButton.setBackground(background);
                module.confirmButton.setOnClickListener(new ConfirmClickListener(module));

                RelativeLayout.LayoutParams newButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                module.buttonParams = newButtonParams;
                newButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                RelativeLayout buttonBar = new RelativeLayout(module.context);
                buttonBar.setBackgroundColor(Color.WHITE);
                buttonBar.setId(2);
                buttonBar.addView(module.confirmButton, module.buttonParams);
                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                barParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                barParams.addRule(RelativeLayout.ALIGN_TOP, 1);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                root.addView(buttonBar, barParams);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The container fills the whole game layout and is added only on the first show.
                module.layout.addView(module.container, containerParams);
            } else {
                existing.setVisibility(View.VISIBLE);
            }

            module.multiLine = multiLine;
            // Left and right padding take the top padding while the bottom keeps its own, so top
            // 12 and bottom 20 becomes 12, 12, 12, 20.
            int paddingBottom = module.inputView.getPaddingBottom();
            int paddingTop = module.inputView.getPaddingTop();
            module.inputView.setPadding(paddingTop, paddingTop, paddingTop, paddingBottom);
            UnderlineEditText input = module.inputView;
            input.inputActive = confirmHold;
            // A new single filter replaces any filter from an earlier show, so the limit always
            // matches this call's maxLength.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            input.setFilters(filters);
            input.setText(text);
            // The cursor goes to the end of the text actually kept. With maxLength 5 and 8
            // characters of text, the filter keeps 5 and the cursor lands at 5.
            input.setSelection(Math.min(input.getText().length(), text.length()));

            KeyboardModule owner;
            String label;
            // Each known confirm type sets its own IME action and label. An unknown type such as
            // "enter" is logged and handled as done.
            if (confirmType.contentEquals("done")) {
                input.setImeOptions(268435462);
                owner = input.keyboard;
                if (owner.isChinese) {
                    label = "\u5b8c\u6210";
                } else {
                    label = "done";
                }
                owner.confirmText = label;
            } else if (confirmType.contentEquals("next")) {
                input.setImeOptions(268435461);
                owner = input.keyboard;
                if (owner.isChinese) {
                    label = "\u4e0b\u4e00\u4e2a";
                } else {
                    label = "next";
                }
                owner.confirmText = label;
            } else if (confirmType.contentEquals("search")) {
                input.setImeOptions(268435459);
                owner = input.keyboard;
                if (owner.isChinese) {
                    label = "\u641c\u7d22";
                } else {
                    label = "search";
                }
                owner.confirmText = label;
            } else if (confirmType.contentEquals("go")) {
                input.setImeOptions(268435458);
                owner = input.keyboard;
                if (owner.isChinese) {
                    label = "\u524d\u5f80";
                } else {
                    label = "go";
                }
                owner.confirmText = label;
            } else if (confirmType.contentEquals("send")) {
                input.setImeOptions(268435460);
                owner = input.keyboard;
                if (owner.isChinese) {
                    label = "\u53d1\u9001";
                } else {
                    label = "send";
                }
                owner.confirmText = label;
            } else {
                String message = "unknown confirm type ".concat(confirmType);
                SUDRuntimeLogJNI.Log(5, "rt_keyboard_java", message);
                Log.e("rt_keyboard_java", message);
                input.setImeOptions(268435462);
                owner = input.keyboard;
                if (owner.isChinese) {
                    label = "\u5b8c\u6210";
                } else {
                    label = "done";
                }
                owner.confirmText = label;
            }

            boolean active = input.inputActive;
            // A non-empty inputType other than text takes priority, and an unrecognised one such
            // as "url" leaves the earlier input type in place. Empty or plain text chooses between
            // two text types by confirmHold.
            if (!TextUtils.isEmpty(inputType) && !inputType.contentEquals("text")) {
                if (inputType.contentEquals("email")) {
                    input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (inputType.contentEquals("number")) {
                    input.setInputType(12290);
                } else if (inputType.contentEquals("phone")) {
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (inputType.contentEquals("password")) {
                    input.setInputType(129);
                }
            } else if (active) {
                input.setInputType(131073);
            } else {
                input.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The container is made visible before requestFocus, because a hidden view cannot take
            // focus.
            input.keyboard.container.setVisibility(View.VISIBLE);
            input.requestFocus();
            input.setOnEditorActionListener(new InputEditorActionListener(input));
            input.addTextChangedListener(input.textWatcher);
            // The character counter starts again at 0 for this session, after the watcher is
            // attached.
            input.anchor = 0;

            // Button spacing comes from the input padding: half the top for three margins, and
            // half the bottom for the bottom margin and the vertical padding. Top 12 and bottom 20
            // gives margins 6, 6, 6, 10 and padding 10.
            int buttonPadding = module.inputView.getPaddingBottom() / 2;
            ViewGroup.MarginLayoutParams params = module.buttonParams;
            int margin = paddingTop / 2;
            params.setMargins(margin, margin, margin, buttonPadding);
            module.confirmButton.setPadding(0, buttonPadding, 0, buttonPadding);
            module.confirmButton.setText(module.confirmText);
            // Without an InputMethodManager the bar stays visible and focused, but no keyboard
            // opens.
            InputMethodManager inputMethodManager = (InputMethodManager) module.context.getSystemService("input_method");
            if (inputMethodManager == null) {
                SUDRuntimeLogJNI.Log(4, "rt_keyboard_java", "can not open keyboard due to Context.INPUT_METHOD_SERVICE called error");
                Log.w("rt_keyboard_java", "can not open keyboard due to Context.INPUT_METHOD_SERVICE called error");
                return;
            }
            inputMethodManager.showSoftInput(module.inputView, InputMethodManager.SHOW_FORCED);
        }

        /**
         * Closes only the soft keyboard, using the game layout's window token, and leaves the
         * container's visibility unchanged. A missing service is logged and ignored.
         */
        public final void hideKeyboard() {
            InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
            if (inputMethodManager == null) {
                SUDRuntimeLogJNI.Log(4, "rt_keyboard_java", "can not hide keyboard due to Context.INPUT_METHOD_SERVICE called error");
                Log.w("rt_keyboard_java", "can not hide keyboard due to Context.INPUT_METHOD_SERVICE called error");
                return;
            }
            inputMethodManager.hideSoftInputFromWindow(this.layout.getWindowToken(), 0);
        }
    }
