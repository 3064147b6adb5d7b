#version 150

// Sampler0: mask colour, Sampler1: mask depth, Sampler2: scene depth, Sampler3: look colour.
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;
uniform sampler2D Sampler3;
uniform vec2 DepthRange;

in vec2 texCoord;

out vec4 fragColor;

float linear(float depth) {
    float z = depth * 2.0 - 1.0;
    return 2.0 * DepthRange.x * DepthRange.y / (DepthRange.y + DepthRange.x - z * (DepthRange.y - DepthRange.x));
}

void main() {
    vec4 mask = texture(Sampler0, texCoord);
    if (mask.a <= 0.0) discard;
    // Behind a wall the flat mask colour shows; in plain sight the textured look.
    float hidden = step(linear(texture(Sampler2, texCoord).r) + 0.05, linear(texture(Sampler1, texCoord).r));
    fragColor = mix(texture(Sampler3, texCoord), mask, hidden);
}
