package io.rollout.context;

/**
 * Context for merging context values over
 */
public class MergedContext implements Context {

    /**
     * Neither context is kept by this constructor.
     */
    public MergedContext(Context globalContext, Context localContext) {
    }
}
