#version 100
// Vertex shader, then the fragment shader after the marker line
attribute vec2 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMVMatrix;
varying vec2 vUv;

void main() {
	vUv = aTexCoord;
	gl_Position = uMVMatrix * vec4(aPosition, 0.0, 1.0);
}
#pragma fragment
#version 100
precision mediump float;
uniform vec2 resolution;
uniform vec4 params; // cam_y, angle_x, angle_z, bias_y
uniform vec4 params2; // dir_z, fresnel_f0, wave_height, opacity
uniform vec4 params3; // lengthy and smooth reflections, lf wave height and frequency
uniform vec4 params4; // lf wave choppiness
uniform vec4 color; // rgb tint, a its strength
uniform mat3 rotation;
uniform vec4 offset; // xy ripple drift, zw low-frequency drift
uniform vec4 fog_params; // rgb fog colour, a its amount
uniform vec2 time; // x low-frequency phase, y ripple phase
uniform float geo_frame_time;
uniform sampler2D photo, mask, normals, frame0, frame1;
varying vec2 vUv;

void main() {
	vec2 uv = vec2(gl_FragCoord.x, resolution.y - gl_FragCoord.y) / resolution;
	// The point on the water plane seen through this pixel
	vec3 ray = rotation * vec3(uv.x - 0.5, params.w - vUv.y, params2.x);
	vec2 p = ray.xz * params.x / max(abs(ray.y), 0.05);
	vec3 n = texture2D(normals, (p + offset.xy) / 3.0).xyz + texture2D(normals, (p - offset.xy) / 9.0 + time.y).xyz - 1.0;
	vec2 q = p * params3.w + offset.zw + time.x;
	vec2 lf = mix(texture2D(frame0, q).xy, texture2D(frame1, q).xy, geo_frame_time) * 2.0 - 1.0;
	n = normalize(vec3(n.xy * params2.z + lf * (params3.z + params4.x), 1.0));
	vec2 reflected = vec2(uv.x, 2.0 * params.w - uv.y) + n.xy * vec2(0.02, params3.x * 0.05);
	vec3 above = texture2D(photo, reflected, params3.y).rgb;
	vec3 below = mix(texture2D(photo, uv + n.xy * 0.01).rgb, color.rgb, color.a);
	float fresnel = params2.y + (1.0 - params2.y) * pow(1.0 - abs(normalize(ray).y * n.z), 5.0);
	vec3 rgb = mix(mix(below, above, fresnel), fog_params.rgb, fog_params.a);
	vec4 m = texture2D(mask, uv);
	gl_FragColor = vec4(rgb, m.r * m.a * params2.w);
}
