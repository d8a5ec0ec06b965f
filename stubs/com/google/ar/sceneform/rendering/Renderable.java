// Stand-in for Google Sceneform (a 3D renderer that is not rebuilt here): something a node can show.
package com.google.ar.sceneform.rendering;

public class Renderable {
}
