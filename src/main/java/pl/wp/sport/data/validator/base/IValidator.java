/*
 * Generic contract for checking whether a model object of type T passes validation.
 */
package pl.wp.sport.data.validator.base;

public interface IValidator<T> {
    boolean isValid(T object);
}
