/*
 * Declares no methods; any class may implement it without adding code.
 */
package me.gall.verdandi;

public interface IPayment {
}
