#version 150

uniform sampler2D DiffuseSampler;

uniform float Time;
uniform float Strength;
uniform float Seed;
uniform float Organic;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float shift = Strength * 0.01 * sin(Time * 20.0 + Seed + texCoord.y * 40.0);
    vec3 color = vec3(texture(DiffuseSampler, texCoord + vec2(shift, 0.0)).r,
                      texture(DiffuseSampler, texCoord).g,
                      texture(DiffuseSampler, texCoord - vec2(shift, 0.0)).b);
    color = mix(color, color * vec3(1.0, 0.7, 0.7), Organic * Strength * 0.5);
    fragColor = vec4(color, 1.0);
}
