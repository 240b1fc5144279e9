/*
 * Registers two operators on the shared parser so that conditions can read the applied
 * configuration. isInTargetGroup looks up a group in the repository and tests either a stored link
 * to that group or the group's own condition, evaluated with the caller's context. flagValue reads
 * another flag's value. extend must run before any condition that uses these operator names is
 * evaluated.
 */
package io.rollout.experiments.roxx;

import io.rollout.context.Context;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.experiments.TargetGroupsRepository;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.roxx.Parser;

import java.util.List;

/**
 * Adds the operators that read the configuration: isInTargetGroup(id) is true for a group this
 * device is linked to or whose condition is true; flagValue(name) is another flag's value.
 */
public class ExperimentsExtensions {
    private final Parser parser;
    private final TargetGroupsRepository targetGroupsRepository;
    private final TargetGroupLinkArchiver targetGroupLinkArchiver;
    private final FeatureFlagsRepository featureFlagsRepository;
    private final FeatureFlagsSetter featureFlagsSetter;

    public ExperimentsExtensions(Parser parser, TargetGroupsRepository targetGroupsRepository,
                                 TargetGroupLinkArchiver targetGroupLinkArchiver,
                                 FeatureFlagsRepository featureFlagsRepository,
                                 FeatureFlagsSetter featureFlagsSetter) {
        this.parser = parser;
        this.targetGroupsRepository = targetGroupsRepository;
        this.targetGroupLinkArchiver = targetGroupLinkArchiver;
        this.featureFlagsRepository = featureFlagsRepository;
        this.featureFlagsSetter = featureFlagsSetter;
    }

    public void extend() {
        parser.addOperator("isInTargetGroup", new Parser.Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                TargetGroupModel group = targetGroupsRepository.getTargetGroup((String) Parser.arg(args, 0));
                // An unknown or null id finds no group, so the operator returns false.
                if (group == null) {
                    return false;
                }
                // A paired link short-circuits the condition. Otherwise only a Boolean true result
                // counts, so a null or non-Boolean result, such as the string "true", gives false.
                return targetGroupLinkArchiver.isTargetGroupLinkPairedWith(group.getId())
                        || Boolean.TRUE.equals(parser.evaluateExpression(group.getCondition(), context));
            }
        });
        parser.addOperator("flagValue", new Parser.Operator() {
            @Override
            public Object apply(List<Object> args, Context context) {
                String name = (String) Parser.arg(args, 0);
                BaseVariant flag = featureFlagsRepository.getFeatureFlagByName(name);
                // A registered flag is read with peek, which applies overrides and freezing but
                // sends no impression. An unregistered name, such as an internal flag, falls back
                // to the setter's evaluation, which is null when no experiment names it.
                return flag != null ? flag.peek() : featureFlagsSetter.evaluate(name, context);
            }
        });
    }
}
