/*
 * Declares one accessor, upgrader, through which an implementation exposes its Upgrader.
 */
package com.privenex.appkiller.logic;

import com.privenex.appkiller.pro.Upgrader;

public interface IClientController {

    public Upgrader upgrader();

}
