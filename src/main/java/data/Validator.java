package data;

import java.util.Map;

import state.ValidatorState;

/* Tests whether something is valid to use */
public interface Validator {
    /**
     * Returns true when the given data passes this validator's check.
     */
    boolean validate(final Map<String, Object> validationData);
    String getLabel();
    ValidatorState getState();
}
