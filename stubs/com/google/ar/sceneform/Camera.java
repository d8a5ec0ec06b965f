// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): the scene's viewpoint, at
// the origin looking down negative Z.
package com.google.ar.sceneform;

public class Camera extends Node {
}
