precision mediump float;

uniform sampler2D u_TextureDiffuse;

varying vec2 v_Texture;

void main() {
    gl_FragColor = texture2D(u_TextureDiffuse, v_Texture);
}
