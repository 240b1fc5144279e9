/*
 * Registers operators on a Parser that look up custom properties in the repository and compare
 * version strings. extend must run before expressions that use these operators are evaluated;
 * otherwise the parser treats them as unknown operators and the expression evaluates to null.
 * Version comparison splits on dots and compares the parts pair by pair.
 */
package io.rollout.properties.roxx;

import io.rollout.context.Context;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.roxx.Parser;

import java.util.List;

/**
 * Adds the operators that read custom properties: property(name), and the semantic-version
 * comparisons semverEq, semverLt, semverLte, semverGt and semverGte.
 */
public class PropertiesExtensions {
    private final Parser parser;
    private final CustomPropertiesRepository repository;

    public PropertiesExtensions(Parser parser, CustomPropertiesRepository repository) {
        this.parser = parser;
        this.repository = repository;
    }

    public void extend() {
        parser.addOperator("property", new Parser.Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                // A missing argument becomes the string "null" through String.valueOf and is
                // looked up under that name; an unknown name yields null, which conditions treat
                // as undefined.
                CustomProperty property = repository.getCustomPropertyByName(String.valueOf(Parser.arg(args, 0)));
                return property == null ? null : property.getValue(context);
            }
        });
        // Each suffix becomes an operator such as semverLte, and its lowercase form selects the
        // Parser.compares rule; "eq" falls to that method's equality default.
        String[] comparisons = {"Eq", "Lt", "Lte", "Gt", "Gte"};
        for (final String comparison : comparisons) {
            parser.addOperator("semver" + comparison, new Parser.Operator() {
                @Override
                public Object apply(List<Object> args, Context context) {
                    Object left = Parser.arg(args, 0);
                    Object right = Parser.arg(args, 1);
                    // Arguments that are not strings make the result false, e.g. an unquoted 1.2,
                    // which the parser reads as a number.
                    return left instanceof String && right instanceof String
                            && Parser.compares(comparison.toLowerCase(), compareVersions((String) left, (String) right));
                }
            });
        }
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers; a missing
     * part counts as 0, so "9" equals "9.0".
     */
    static int compareVersions(String left, String right) {
        // split drops trailing empty strings, so "1.2." compares like "1.2".
        String[] l = left.split("\\.");
        String[] r = right.split("\\.");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            String a = i < l.length ? l[i] : "0";
            String b = i < r.length ? r[i] : "0";
            int result;
            try {
                // Example: "1.10" against "1.9" compares 10 with 9 in the second part and returns
                // a positive result, although as strings "10" would sort before "9".
                result = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                // Parts that are not plain integers or overflow a long, like "2a" or "beta",
                // compare as strings, so "rc" counts as greater than "beta".
                result = a.compareTo(b);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
