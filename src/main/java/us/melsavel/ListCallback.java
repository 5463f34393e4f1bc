package us.melsavel;

/**
 * Empty interface that declares no methods or constants.
 */
public interface ListCallback {
}
