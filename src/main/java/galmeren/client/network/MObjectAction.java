/*
 * Pairs an action name, "Add" unless changed, with the MObject it concerns.
 */
package galmeren.client.network;

import galmeren.common.MObject;

public class MObjectAction {
    public String action = "Add";
    public MObject mobject = null;
}
