#version 150

uniform vec4 ColorModulator;
uniform vec3 PaletteShadow;
uniform vec3 PaletteDark;
uniform vec3 PaletteMidtone;
uniform vec3 PaletteHighlight;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float l = dot(vertexColor.rgb, vec3(0.299, 0.587, 0.114)) * 3.0;
    vec3 palette = l < 1.0 ? mix(PaletteShadow, PaletteDark, l)
        : l < 2.0 ? mix(PaletteDark, PaletteMidtone, l - 1.0)
        : mix(PaletteMidtone, PaletteHighlight, l - 2.0);
    fragColor = vec4(palette, vertexColor.a) * ColorModulator;
}
