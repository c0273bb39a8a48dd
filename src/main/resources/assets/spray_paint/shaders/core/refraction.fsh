#version 330

uniform sampler2D SprayAtlas;
uniform sampler2D SceneColor;
uniform sampler2D SceneDepth;

in vec4 vertexColor;
in vec2 texCoord0;
in vec3 viewNormal;

out vec4 fragColor;

void main() {
    float alpha = texture(SprayAtlas, texCoord0).a * vertexColor.a;
    if (alpha < 1.0 / 255.0) {
        discard;
    }
    vec2 screen = gl_FragCoord.xy / vec2(textureSize(SceneColor, 0));
    // Red carries wetness, which bends the view further.
    vec2 uv = screen + viewNormal.xy * (0.01 + 0.02 * vertexColor.r);
    // Depth is reversed (nearer is greater): a sample from something in front of the surface is not refracted.
    if (texture(SceneDepth, uv).r > gl_FragCoord.z) {
        uv = screen;
    }
    fragColor = vec4(texture(SceneColor, uv).rgb, alpha);
}
