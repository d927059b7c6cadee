/*
 * Wraps a monitor-type map so that toString shows its Name entry.
 */
package galmeren.client.monitor;

import java.util.Map;

class TypeNode {
    public Map type=null;

    public TypeNode(Map type) {
        this.type=type;
    }

    public String toString(){
        return (String)type.get("Name");
    }

}
