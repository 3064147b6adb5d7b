#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec3 PaletteShadow;
uniform vec3 PaletteDark;
uniform vec3 PaletteMidtone;
uniform vec3 PaletteHighlight;
uniform float EchoFullBright;

in vec4 vertexColor;
in vec4 lightColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    if (color.a < 0.1) discard;
    float l = dot(color.rgb, vec3(0.299, 0.587, 0.114)) * 3.0;
    vec3 palette = l < 1.0 ? mix(PaletteShadow, PaletteDark, l)
        : l < 2.0 ? mix(PaletteDark, PaletteMidtone, l - 1.0)
        : mix(PaletteMidtone, PaletteHighlight, l - 2.0);
    fragColor = vec4(palette, 1.0) * mix(lightColor, vec4(1.0), EchoFullBright) * ColorModulator;
}
