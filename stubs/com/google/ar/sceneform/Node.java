// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): a placed object of the
// scene. Nodes hang only on the scene here, whose origin is the world's, so a node's world
// position, rotation and scale are its local ones.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

public class Node {
    NodeParent parent;
    private Renderable renderable;
    private Vector3 position = new Vector3(0f, 0f, 0f);
    private Quaternion rotation = new Quaternion(0f, 0f, 0f, 1f);
    private Vector3 scale = Vector3.one();

    public void setParent(NodeParent parent) {
        if (parent != null) {
            parent.addChild(this);
        } else if (this.parent != null) {
            this.parent.removeChild(this);
        }
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public Vector3 getWorldPosition() {
        return new Vector3(position.x, position.y, position.z);
    }

    public void setWorldPosition(Vector3 position) {
        this.position = new Vector3(position.x, position.y, position.z);
    }

    public Quaternion getWorldRotation() {
        return new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public void setWorldRotation(Quaternion rotation) {
        this.rotation = new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w);
    }

    public Quaternion getLocalRotation() {
        return getWorldRotation();
    }

    public void setLocalRotation(Quaternion rotation) {
        setWorldRotation(rotation);
    }

    public Vector3 getWorldScale() {
        return new Vector3(scale.x, scale.y, scale.z);
    }

    public void setWorldScale(Vector3 scale) {
        this.scale = new Vector3(scale.x, scale.y, scale.z);
    }

    public Vector3 getLocalScale() {
        return getWorldScale();
    }
}
