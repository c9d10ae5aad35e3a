/*
 * Holds a helper text and an error text behind the Message interface. SingleMessage passes one
 * string as both, PairMessage takes them separately, and BaseMessage stores the pair in final
 * fields and returns them unchanged.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules;

public interface Message {
    String getHelperText();
    String getErrorText();

    class SingleMessage extends BaseMessage {

        public SingleMessage(String text) {
            // The same text serves as both helper and error text, so both getters return it.
            super(text, text);
        }
    }

    class PairMessage extends BaseMessage {

        public PairMessage(String helperText, String errorText) {
            super(helperText, errorText);
        }
    }

    abstract class BaseMessage implements Message {

        protected final String helperText;
        protected final String errorText;

        public BaseMessage(String helperText, String errorText) {
            this.helperText = helperText;
            this.errorText = errorText;
        }

        @Override
        public String getHelperText() {
            return helperText;
        }

        @Override
        public String getErrorText() {
            return errorText;
        }
    }
}
