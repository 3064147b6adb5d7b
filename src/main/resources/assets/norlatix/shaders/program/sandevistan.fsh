#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D AfterimageSampler;
uniform sampler2D LiveSampler;
uniform sampler2D SceneDepthSampler;
uniform sampler2D EntityDepthSampler;

uniform float WorldTime;
uniform float SandevistanStrength;
uniform float SandevistanMovement;
uniform float SandevistanPulse;
uniform float TimeDilationStyle;
uniform float AfterimageStrength;
uniform float EntityMask;
uniform float EchoFade;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    // Afterimages show only where no entity stands in front of them.
    float clear = step(texture(SceneDepthSampler, texCoord).r, texture(EntityDepthSampler, texCoord).r);
    vec4 echo = texture(AfterimageSampler, texCoord) * AfterimageStrength * mix(1.0, clear, EntityMask) * mix(1.0, 0.6, EchoFade);
    color = mix(color, echo.rgb, clamp(echo.a, 0.0, 1.0));
    vec4 live = texture(LiveSampler, texCoord);
    color = mix(color, live.rgb, live.a);
    vec3 tint = mix(vec3(0.8, 1.0, 0.85), vec3(0.85, 0.9, 1.1), TimeDilationStyle);
    float amount = SandevistanStrength * (0.3 + 0.3 * SandevistanPulse + 0.05 * SandevistanMovement * sin(WorldTime));
    fragColor = vec4(mix(color, color * tint, amount), 1.0);
}
