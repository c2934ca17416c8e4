// A full-screen quad from its texture coordinates; the image is cropped to fill the screen.
attribute vec2 a_Texture;

uniform vec2 u_AspectRatio;

varying vec2 v_Texture;

void main() {
    gl_Position = vec4(a_Texture * 2.0 - 1.0, 0.0, 1.0);
    // Bitmap rows run downward, so the top of the screen takes the first row.
    vec2 flipped = vec2(a_Texture.x, 1.0 - a_Texture.y);
    v_Texture = (flipped - 0.5) * u_AspectRatio + 0.5;
}
