package state;

/**
 * The state a validator is in.
 */
public enum ValidatorState {
}
