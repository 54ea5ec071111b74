// Stand-in for input-mask (com.redmadrobot.inputmask), which Maven Central does not serve: compiles a mask format and applies it to text.
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

/**
 * Format syntax: characters in [] are value slots ("0" a required digit, "9" an optional digit,
 * "A"/"a" a required/optional letter, "_"/"-" a required/optional letter or digit); characters in
 * {} are fixed and part of the extracted value; any other character is fixed and only shown, and
 * a typed character equal to it is taken as it.
 */
public class Mask {
    private final State initialState;

    public Mask(String format) {
        initialState = compile(format, 0, false, false, (char) 0);
    }

    public Result apply(CaretString text, boolean autocomplete) {
        String string = text.getString();
        int caretPosition = text.getCaretPosition();
        int index = 0;

        int affinity = 0;
        StringBuilder extractedValue = new StringBuilder();
        StringBuilder modifiedString = new StringBuilder();
        int modifiedCaretPosition = caretPosition;

        State state = initialState;
        boolean beforeCaret = beforeCaret(index, caretPosition);
        Character character = index < string.length() ? string.charAt(index++) : null;

        while (character != null) {
            Next next = state.accept(character);
            if (next != null) {
                state = next.state;
                if (next.insert != null) {
                    modifiedString.append(next.insert.charValue());
                }
                if (next.value != null) {
                    extractedValue.append(next.value.charValue());
                }
                if (next.pass) {
                    beforeCaret = beforeCaret(index, caretPosition);
                    character = index < string.length() ? string.charAt(index++) : null;
                    affinity += 1;
                } else {
                    if (beforeCaret && next.insert != null) {
                        modifiedCaretPosition += 1;
                    }
                    affinity -= 1;
                }
            } else {
                if (beforeCaret(index, caretPosition)) {
                    modifiedCaretPosition -= 1;
                }
                beforeCaret = beforeCaret(index, caretPosition);
                character = index < string.length() ? string.charAt(index++) : null;
                affinity -= 1;
            }
        }

        while (autocomplete && beforeCaret) {
            Next next = state.autocomplete();
            if (next == null) {
                break;
            }
            state = next.state;
            if (next.insert != null) {
                modifiedString.append(next.insert.charValue());
                modifiedCaretPosition += 1;
            }
            if (next.value != null) {
                extractedValue.append(next.value.charValue());
            }
        }

        return new Result(
                new CaretString(modifiedString.toString(), modifiedCaretPosition),
                extractedValue.toString(),
                affinity,
                noMandatoryCharactersLeftAfterState(state));
    }

    /** The format with its brackets removed and each slot shown by its type character. */
    public String placeholder() {
        StringBuilder placeholder = new StringBuilder();
        for (State state = initialState; state != null; state = state.child) {
            if (state instanceof ValueState) {
                placeholder.append(((ValueState) state).placeholderCharacter());
            } else if (state instanceof FixedState) {
                placeholder.append(((FixedState) state).ownCharacter);
            } else if (state instanceof FreeState) {
                placeholder.append(((FreeState) state).ownCharacter);
            }
        }
        return placeholder.toString();
    }

    private static boolean beforeCaret(int index, int caretPosition) {
        return index <= caretPosition || (index == 0 && caretPosition == 0);
    }

    private static boolean noMandatoryCharactersLeftAfterState(State state) {
        for (State current = state; current != null; current = current.child) {
            if (current instanceof EOLState) {
                return true;
            }
            if (current instanceof FixedState) {
                return false;
            }
            if (current instanceof ValueState && !((ValueState) current).optional) {
                return false;
            }
        }
        return true;
    }

    private static State compile(String format, int position, boolean valuable, boolean fixed, char lastCharacter) {
        if (position >= format.length()) {
            return new EOLState();
        }
        char character = format.charAt(position);
        if (lastCharacter != '\\') {
            switch (character) {
                case '[':
                    return compile(format, position + 1, true, false, character);
                case '{':
                    return compile(format, position + 1, false, true, character);
                case ']':
                case '}':
                    return compile(format, position + 1, false, false, character);
                case '\\':
                    return compile(format, position + 1, valuable, fixed, character);
                default:
                    break;
            }
        }
        State child = compile(format, position + 1, valuable, fixed, character);
        if (valuable) {
            switch (character) {
                case '0':
                    return new ValueState(child, ValueState.NUMERIC, false);
                case '9':
                    return new ValueState(child, ValueState.NUMERIC, true);
                case 'A':
                    return new ValueState(child, ValueState.LITERAL, false);
                case 'a':
                    return new ValueState(child, ValueState.LITERAL, true);
                case '_':
                    return new ValueState(child, ValueState.ALPHANUMERIC, false);
                case '-':
                    return new ValueState(child, ValueState.ALPHANUMERIC, true);
                default:
                    // Throws IllegalArgumentException here, where the library's compiler throws
                    // its own FormatError.
                    throw new IllegalArgumentException("Wrong format: unknown slot '" + character + "'");
            }
        }
        if (fixed) {
            return new FixedState(child, character);
        }
        return new FreeState(child, character);
    }

    public static class Result {
        private final CaretString formattedText;
        private final String extractedValue;
        private final int affinity;
        private final boolean complete;

        Result(CaretString formattedText, String extractedValue, int affinity, boolean complete) {
            this.formattedText = formattedText;
            this.extractedValue = extractedValue;
            this.affinity = affinity;
            this.complete = complete;
        }

        public CaretString getFormattedText() {
            return formattedText;
        }

        public String getExtractedValue() {
            return extractedValue;
        }

        public int getAffinity() {
            return affinity;
        }

        public boolean getComplete() {
            return complete;
        }
    }

    private static final class Next {
        final State state;
        final Character insert;
        final boolean pass;
        final Character value;

        Next(State state, Character insert, boolean pass, Character value) {
            this.state = state;
            this.insert = insert;
            this.pass = pass;
            this.value = value;
        }
    }

    private abstract static class State {
        final State child;

        State(State child) {
            this.child = child;
        }

        abstract Next accept(char character);

        Next autocomplete() {
            return null;
        }
    }

    private static final class EOLState extends State {
        EOLState() {
            super(null);
        }

        @Override
        Next accept(char character) {
            return null;
        }
    }

    /** Shown but not extracted; a typed equal character is consumed. */
    private static final class FreeState extends State {
        final char ownCharacter;

        FreeState(State child, char ownCharacter) {
            super(child);
            this.ownCharacter = ownCharacter;
        }

        @Override
        Next accept(char character) {
            if (character == ownCharacter) {
                return new Next(child, character, true, null);
            }
            return new Next(child, ownCharacter, false, null);
        }

        @Override
        Next autocomplete() {
            return new Next(child, ownCharacter, false, null);
        }
    }

    /** Shown and extracted; a typed equal character is consumed. */
    private static final class FixedState extends State {
        final char ownCharacter;

        FixedState(State child, char ownCharacter) {
            super(child);
            this.ownCharacter = ownCharacter;
        }

        @Override
        Next accept(char character) {
            if (character == ownCharacter) {
                return new Next(child, character, true, character);
            }
            return new Next(child, ownCharacter, false, ownCharacter);
        }

        @Override
        Next autocomplete() {
            return new Next(child, ownCharacter, false, ownCharacter);
        }
    }

    private static final class ValueState extends State {
        static final int NUMERIC = 0;
        static final int LITERAL = 1;
        static final int ALPHANUMERIC = 2;

        final int type;
        final boolean optional;

        ValueState(State child, int type, boolean optional) {
            super(child);
            this.type = type;
            this.optional = optional;
        }

        @Override
        Next accept(char character) {
            if (accepts(character)) {
                return new Next(child, character, true, character);
            }
            // An optional slot is skipped by a character it cannot take.
            return optional ? new Next(child, null, false, null) : null;
        }

        private boolean accepts(char character) {
            switch (type) {
                case NUMERIC:
                    return Character.isDigit(character);
                case LITERAL:
                    return Character.isLetter(character);
                default:
                    return Character.isLetterOrDigit(character);
            }
        }

        char placeholderCharacter() {
            switch (type) {
                case NUMERIC:
                    return '0';
                case LITERAL:
                    return 'a';
                default:
                    return '-';
            }
        }
    }
}
