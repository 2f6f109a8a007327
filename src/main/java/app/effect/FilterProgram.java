package app.effect;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that filters a frame texture (CallbackTask kind 13 swaps it in and draws with it).
 * The plain program copies the texture; GPU filters are a host's (stand-ins).
 */
public class FilterProgram {
    public int programId;
    public boolean initialized;
    public int width;
    public int height;

    public void init() {
        programId = GLES20.glCreateProgram();
        initialized = true;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        if (!initialized) {
            return;
        }
        GLES20.glUseProgram(programId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
