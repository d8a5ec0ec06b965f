// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): what nodes hang on.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {
    private final List<Node> children = new ArrayList<>();

    public void addChild(Node node) {
        if (node.parent == this) {
            return;
        }
        if (node.parent != null) {
            node.parent.removeChild(node);
        }
        children.add(node);
        node.parent = this;
    }

    public void removeChild(Node node) {
        if (children.remove(node)) {
            node.parent = null;
        }
    }

    public List<Node> getChildren() {
        return new ArrayList<>(children);
    }
}
