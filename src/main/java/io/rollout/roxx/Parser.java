/*
 * Parses and evaluates a condition in one recursive-descent pass. A Cursor walks the text; for
 * each operator call it evaluates all the arguments first, then looks up the operator by name in a
 * shared registry and applies it. Built-in operators are registered in the constructor, and
 * extensions add more through addOperator. Any RuntimeException raised while parsing, or inside an
 * operator, is caught in evaluateExpression, logged and turned into null. Comparisons and equality
 * convert numeric strings to doubles through toNumber.
 */
package io.rollout.roxx;

import io.rollout.context.Context;
import io.rollout.logging.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Evaluates the condition expressions of experiments and target groups.
 * <p>
 * An expression is a literal or an operator call: {@code "text"} (with \" and \\ escapes),
 * a number, {@code true}, {@code false}, {@code undefined}, or {@code name(arg, ...)} whose
 * arguments are expressions. Built in: and, or, not, eq, ne, lt, lte, gt, gte, ifThen(c, a, b),
 * inArray(x, item...). The extensions add operators that read properties, target groups and
 * flags. The result is a String, Number or Boolean, or null for undefined and for an expression
 * that does not parse.
 */
public class Parser {
    /**
     * A concurrent map lets operators be added while another thread evaluates; a later addOperator
     * with the same name replaces the earlier operator, built-ins included.
     */
    private final Map<String, Operator> operators = new ConcurrentHashMap<>();

    public Parser() {
        addOperator("and", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                for (Object arg : args) {
                    // Anything but Boolean.TRUE counts as false, including null and the string
                    // "true"; with no arguments the result is true.
                    if (!Boolean.TRUE.equals(arg)) {
                        return false;
                    }
                }
                return true;
            }
        });
        addOperator("or", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                // With no arguments this is false. Arguments arrive already evaluated, so neither
                // and nor or short-circuits.
                return args.contains(Boolean.TRUE);
            }
        });
        addOperator("not", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                // A null argument, such as undefined, gives true.
                return !Boolean.TRUE.equals(arg(args, 0));
            }
        });
        addOperator("eq", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                return same(arg(args, 0), arg(args, 1));
            }
        });
        addOperator("ne", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                return !same(arg(args, 0), arg(args, 1));
            }
        });
        addOperator("ifThen", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                // Both branches were evaluated before this choice; a missing third argument gives
                // null.
                return Boolean.TRUE.equals(arg(args, 0)) ? arg(args, 1) : arg(args, 2);
            }
        });
        addOperator("inArray", new Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                // Index 0 is the value searched for and the rest are candidates compared with
                // same, so inArray("2", 1, 2) is true.
                for (int i = 1; i < args.size(); i++) {
                    if (same(arg(args, 0), args.get(i))) {
                        return true;
                    }
                }
                return false;
            }
        });
        String[] comparisons = {"lt", "lte", "gt", "gte"};
        for (final String name : comparisons) {
            addOperator(name, new Operator() {
                @Override
                public Object apply(List<Object> args, Context context) {
                    // Numeric strings are converted, so lt("2", "10") compares 2 with 10 and is
                    // true; a non-numeric side makes every comparison false.
                    Double left = toNumber(arg(args, 0));
                    Double right = toNumber(arg(args, 1));
                    return left != null && right != null && compares(name, left.compareTo(right));
                }
            });
        }
    }

    public void addOperator(String name, Operator operator) {
        operators.put(name, operator);
    }

    /**
     * @return the expression's value, or null when it is undefined or does not parse.
     */
    public Object evaluateExpression(String expression, Context context) {
        try {
            Cursor cursor = new Cursor(expression);
            Object result = cursor.expression(context);
            cursor.skipSpaces();
            // Trailing text fails the whole expression: in "true false" the cursor stops at
            // position 5 of 10, so the result is null.
            if (cursor.position != expression.length()) {
                throw new IllegalArgumentException("Unexpected text at " + cursor.position);
            }
            return result;
        } catch (RuntimeException e) {
            Logging.getLogger().log("Cannot evaluate '" + expression + "': " + e.getMessage());
            return null;
        }
    }

    /**
     * True when a comparison result (as from compareTo) satisfies lt, lte, gt, gte or eq.
     */
    public static boolean compares(String operator, int comparison) {
        switch (operator) {
            case "lt":
                return comparison < 0;
            case "lte":
                return comparison <= 0;
            case "gt":
                return comparison > 0;
            case "gte":
                return comparison >= 0;
            default:
                // Any other name, including "eq", tests equality.
                return comparison == 0;
        }
    }

    public static Object arg(List<Object> args, int index) {
        // Missing arguments read as null, so operators tolerate short argument lists.
        return index < args.size() ? args.get(index) : null;
    }

    static Double toNumber(Object value) {
        if (value instanceof Number) {
            // Integer and Long values are widened to double.
            return ((Number) value).doubleValue();
        }
        try {
            // Double.valueOf also accepts forms such as "1e3" and "NaN".
            return value instanceof String ? Double.valueOf((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Equality that treats numbers and numeric strings by value.
     */
    static boolean same(Object left, Object right) {
        // null equals only null, so eq(undefined, undefined) is true.
        if (left == null || right == null) {
            return left == right;
        }
        Double l = toNumber(left);
        Double r = toNumber(right);
        // Numeric comparison needs at least one actual Number: eq("1", 1) compares 1.0 with 1.0
        // and is true, but eq("1", "1.0") compares the strings and is false.
        if (l != null && r != null && (left instanceof Number || right instanceof Number)) {
            return l.equals(r);
        }
        return left.equals(right);
    }

    /**
     * An operator registered by name; it gets its arguments already evaluated.
     */
    public interface Operator {
        Object apply(List<Object> args, Context context);
    }

    private final class Cursor {
        private final String text;
        /**
         * Index of the next unread character, advanced by every method as it consumes text.
         */
        int position;

        Cursor(String text) {
            this.text = text;
        }

        void skipSpaces() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        boolean take(char c) {
            skipSpaces();
            // Whitespace before the character is skipped, so "f ( 1 , 2 )" parses.
            if (position < text.length() && text.charAt(position) == c) {
                position++;
                return true;
            }
            return false;
        }

        Object expression(Context context) {
            skipSpaces();
            if (position >= text.length()) {
                throw new IllegalArgumentException("Expression expected at " + position);
            }
            char c = text.charAt(position);
            if (c == '"') {
                return string();
            }
            int start = position;
            // A word is a run of letters, digits and ".-+_", which covers names, "true", "-1.5"
            // and "1e+3"; any other character at the start yields an empty word.
            while (position < text.length()
                    && (Character.isLetterOrDigit(text.charAt(position)) || ".-+_".indexOf(text.charAt(position)) >= 0)) {
                position++;
            }
            String word = text.substring(start, position);
            // A word followed by "(" is an operator call even when the word is empty, so "(1)"
            // fails as the unknown operator "".
            if (take('(')) {
                Operator operator = operators.get(word);
                if (operator == null) {
                    throw new IllegalArgumentException("Unknown operator " + word);
                }
                List<Object> args = new ArrayList<>();
                // Checking for ')' first allows an empty call such as f().
                if (!take(')')) {
                    do {
                        args.add(expression(context));
                    } while (take(','));
                    if (!take(')')) {
                        throw new IllegalArgumentException("')' expected at " + position);
                    }
                }
                // The operator runs only after all its arguments are parsed and evaluated.
                return operator.apply(args, context);
            }
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("undefined")) {
                return null;
            }
            // Any other word must parse as a number; an empty or unknown word such as "abc"
            // throws.
            Double number = toNumber(word);
            if (number == null) {
                throw new IllegalArgumentException("Unexpected '" + word + "' at " + start);
            }
            return number;
        }

        String string() {
            StringBuilder builder = new StringBuilder();
            // Skips the opening quote.
            position++;
            while (position < text.length()) {
                char c = text.charAt(position++);
                if (c == '"') {
                    return builder.toString();
                }
                // A backslash keeps the next character literally, so \" gives a quote and \n gives
                // the letter n; a backslash at the very end leaves the string unterminated.
                if (c == '\\' && position < text.length()) {
                    c = text.charAt(position++);
                }
                builder.append(c);
            }
            throw new IllegalArgumentException("Unterminated string");
        }
    }
}
