/*
 * Concrete accessibility service that adds nothing and inherits all behavior from
 * MainAccessibilityServiceBase11.
 */
package com.privenex.appkiller.logic;

public class MainAccessibilityService extends MainAccessibilityServiceBase11
{

}
