// One clockface region: scaled, turned, placed, then projected.
attribute vec3 a_Position;
attribute vec2 a_Texture;

uniform mat4 u_ProjectionView;
uniform float u_RotationAngle;
uniform vec3 u_Position;
uniform vec3 u_Scale;
uniform vec2 u_ScaleLocal;
uniform vec2 u_TexScale;
uniform vec2 u_TextureOffset;

varying vec2 v_Texture;

void main() {
    vec2 local = a_Position.xy * u_ScaleLocal;
    float c = cos(u_RotationAngle);
    float s = sin(u_RotationAngle);
    local = vec2(local.x * c - local.y * s, local.x * s + local.y * c);
    vec3 world = vec3(local, a_Position.z) * u_Scale + u_Position;
    gl_Position = u_ProjectionView * vec4(world, 1.0);
    // A digit or weekday moves its cell along the texture: a negative offset moves right.
    v_Texture = a_Texture * u_TexScale - u_TextureOffset;
}
