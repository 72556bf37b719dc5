/*
 * Wraps one EGL display, GLES 2 context and window surface around an Android Surface, and draws
 * camera frames into it through the nested TextureRenderer. A renderer is made while some context
 * is current. Its SurfaceTexture receives frames, updateFrame latches each into the external
 * texture with a target surface current, and drawFrame paints it over the whole target and swaps
 * with a presentation time. Passing one surface's context as shared to another lets the same
 * texture be drawn into both. release(false) keeps the context alive so the renderer's GL objects
 * can still be deleted before release(true).
 */
package com.selririx.opengl.egl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An EGL window surface on an Android Surface with its own GLES 2 context, optionally sharing
 * objects with another context (so a camera texture can be drawn into an encoder surface).
 */
public final class EglSurface {

    /**
     * The EGL_RECORDABLE_ANDROID config attribute; set to 1 it asks for a config whose surfaces
     * can feed a video encoder's input Surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private android.opengl.EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    public EglSurface(Surface surface, EGLContext shared) {
        this.surface = surface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1];
        // failure aborts the constructor before any context exists.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // Asks for 8-bit red, green and blue, GLES 2 rendering and the recordable flag; no alpha
        // or depth size is requested.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one matching config is asked for, and configs[0] serves both the context and the
        // window surface.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        // With a shared context, textures and programs made there, such as a renderer's external
        // texture, are usable in this one too; EGL_NO_CONTEXT shares nothing.
        context = EGL14.eglCreateContext(display, configs[0], shared, contextAttribs, 0);
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    public EGLContext getEglContext() {
        return context;
    }

    private void swap(long timestampNs) {
        // The presentation time must be set before the swap, since it tags the frame that the swap
        // queues; an encoder takes it as that frame's timestamp in nanoseconds.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timestampNs);
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Destroys the window surface. With releaseContext the context goes too; without it the
     * context stays current (surfaceless) so GL objects made in it can still be deleted.
     */
    public void release(boolean releaseContext) {
        // A full release resets display, so any later call returns here at once.
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        if (releaseContext) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            context = EGL14.EGL_NO_CONTEXT;
            display = EGL14.EGL_NO_DISPLAY;
        } else {
            // Binding the context with no surfaces keeps it current on this thread after its
            // window surface is gone.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, context);
            EGL14.eglDestroySurface(display, eglSurface);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }

    /**
     * Draws the frames of a SurfaceTexture bound to an external OES texture.
     */
    public static final class TextureRenderer {
        /**
         * Passes the clip-space position straight through and maps each texture coordinate through
         * the SurfaceTexture's transform matrix.
         */
        private static final String VERTEX_SHADER =
                "uniform mat4 uTexMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = aPosition;\n"
                + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                + "}\n";
        /**
         * External OES textures need this extension and the samplerExternalOES type; texture2D on
         * it reads the latched frame.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                + "}\n";
        /**
         * Corners as a triangle strip in the order bottom-left, bottom-right, top-left, top-right,
         * spanning the viewport from -1 to 1.
         */
        private static final float[] QUAD = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
        private static final float[] TEX = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
        /**
         * The same corners with u exchanged (0 for 1), which flips the picture left to right.
         */
        private static final float[] TEX_MIRRORED = { 1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f };

        private final int textureId;
        private final int program;
        private SurfaceTexture surfaceTexture;
        private final float[] matrix = new float[16];

        public TextureRenderer(SurfaceTexture.OnFrameAvailableListener listener) {
            // Needs a current GLES context, since the texture and program are created in it;
            // linear filtering applies when the frame is scaled up or down.
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            program = buildProgram();
            // The SurfaceTexture feeds textureId; the listener hears of each frame its producer
            // queues, which updateFrame must then latch.
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(listener);
        }

        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }

        private static int buildProgram() {
            int p = GLES20.glCreateProgram();
            GLES20.glAttachShader(p, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(p, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(p);
            return p;
        }

        /**
         * Copies values into a direct, native-order buffer that GL can read, 4 bytes per float
         * (QUAD's 8 floats take 32 bytes), and rewinds it so reading starts at the first value.
         */
        private static FloatBuffer floats(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }

        /** Latches the newest camera frame into the texture, with target's context current. */
        public void updateFrame(EglSurface target) {
            target.makeCurrent();
            // updateTexImage needs a context holding textureId to be current, which is why target
            // is made current first.
            surfaceTexture.updateTexImage();
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        /** Draws the latched frame over all of target (width x height), stamped with timestampNs. */
        public void drawFrame(EglSurface target, long timestampNs, int width, int height, boolean mirrored) {
            target.makeCurrent();
            GLES20.glViewport(0, 0, width, height);
            GLES20.glUseProgram(program);
            // The matrix belongs to the frame latched by the last updateFrame.
            surfaceTexture.getTransformMatrix(matrix);
            // The sampler uniform is never set, so it keeps its default of unit 0, the unit the
            // texture is bound to here.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(position);
            // Two floats per vertex with stride 0, read from a new buffer on each draw.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floats(QUAD));
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floats(mirrored ? TEX_MIRRORED : TEX));
            // Four strip vertices make the two triangles of the full quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            target.swap(timestampNs);
        }

        /**
         * Deletes GL objects, so a context sharing them must be current, as release(false) on the
         * surface allows.
         */
        public void release() {
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            GLES20.glDeleteProgram(program);
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }
}
