/*
 * Declares a class with no fields or methods, so an instance carries no data.
 */
package com.privenex.appkiller.events;

public class RestartAppEvent {

}
