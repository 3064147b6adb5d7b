#version 150

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;

uniform sampler2D Sampler2;
uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform mat4 EchoTransform;
uniform mat3 EchoNormalMat;
uniform float BlockShading;

out vec4 vertexColor;
out vec4 lightColor;
out vec2 texCoord0;

void main() {
    gl_Position = ProjMat * ModelViewMat * EchoTransform * vec4(Position, 1.0);
    vec3 normal = normalize(EchoNormalMat * Normal);
    vertexColor = vec4(Color.rgb * mix(1.0, 0.6 + 0.4 * abs(normal.y), BlockShading), Color.a);
    lightColor = texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
}
