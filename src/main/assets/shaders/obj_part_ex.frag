precision mediump float;

uniform sampler2D u_TextureDiffuse;
uniform sampler2D u_TextureDiffuseMask;
uniform float u_Alpha;
uniform float u_HasMask;
uniform float u_Invert;
// A negative red keeps the texture's colour; otherwise the region takes this colour.
uniform vec3 u_Color;

varying vec2 v_Texture;

void main() {
    vec4 color = texture2D(u_TextureDiffuse, v_Texture);
    if (u_Color.r >= 0.0) {
        color.rgb = u_Color;
    }
    if (u_HasMask > 0.5) {
        color.a *= texture2D(u_TextureDiffuseMask, v_Texture).a;
    }
    color.rgb = mix(color.rgb, vec3(1.0) - color.rgb, u_Invert);
    color.a *= u_Alpha;
    gl_FragColor = color;
}
