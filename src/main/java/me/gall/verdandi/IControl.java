/*
 * Declares no methods, so implementing it asks nothing of a class.
 */
package me.gall.verdandi;

public interface IControl {
}
