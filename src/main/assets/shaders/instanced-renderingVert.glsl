#ifdef GL_ES
precision mediump float;
#endif

// One unit of an instanced mesh: i_offset is its position, rt its rotation (quaternion).
attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
attribute vec3 i_offset;
attribute vec4 rt;

uniform mat4 u_projViewTrans;
uniform vec4 light;

varying vec2 v_texCoord0;
varying vec4 v_color;

vec3 rotate(vec3 v, vec4 q) {
    return v + 2.0 * cross(q.xyz, cross(q.xyz, v) + q.w * v);
}

void main() {
    vec3 normal = rotate(a_normal, rt);
    float diffuse = max(dot(normal, normalize(vec3(0.5, 1.0, 0.3))), 0.0);
    v_color = vec4(light.rgb * (0.4 + 0.6 * diffuse), light.a);
    v_texCoord0 = a_texCoord0;
    gl_Position = u_projViewTrans * vec4(rotate(a_position, rt) + i_offset, 1.0);
}
