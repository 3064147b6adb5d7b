#version 150

uniform sampler2D DiffuseSampler;

uniform float Strength;
uniform float BerserkTime;
uniform float Impulse;
uniform float Distortion;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 offset = texCoord - 0.5;
    float pulse = 1.0 + Impulse * Distortion * 0.02 * sin(BerserkTime * 6.0);
    vec3 color = texture(DiffuseSampler, 0.5 + offset / pulse).rgb;
    float vignette = smoothstep(0.3, 0.75, length(offset));
    fragColor = vec4(mix(color, vec3(0.77, 0.12, 0.09), Strength * (0.2 + 0.6 * vignette)), 1.0);
}
