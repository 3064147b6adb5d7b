#version 150

in vec3 Position;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform mat4 EchoTransform;

out vec4 vertexColor;

void main() {
    gl_Position = ProjMat * ModelViewMat * EchoTransform * vec4(Position, 1.0);
    vertexColor = Color;
}
