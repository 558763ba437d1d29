/*
 * Applies one transformation in place to the vertex at offset, chosen by mode. The modes are
 * translation, x/y scaling, rotation about x, y or z, an offset followed by
 * GlBatch.transformPoint, or a full 4x4 matrix multiply. matrix holds the parameters for whichever
 * mode is set. The static scratch arrays are shared by all instances.
 */
package com.solsatra.gllib.geometry;

import android.opengl.Matrix;

import com.solsatra.gllib.math.Vector3;

// Represents vertex transformation operations (translate, scale, rotate)
public final class VertexTransform
{

    // Applies the transformation to vertex data
    public final void applyTransform(float vertices[], int offset, boolean needsTransform)
    {
        switch(mode)
        {
        // Modes 1 to 3 rotate about x, y and z in turn, with matrix[0] read as cosine and
        // matrix[1] as sine, and only the two affected coordinates change. For example, mode 3
        // with 0 and 1 takes (1,0) to (0,1).
        case 1:
            float y = vertices[offset + 1];
            float z = vertices[offset + 2];
            float cos = matrix[0];
            vertices[offset + 1] = z * matrix[1] + cos * y;
            vertices[offset + 2] = z * cos - y * matrix[1];
            break;

        case 2:
            float z2 = vertices[offset + 2];
            float x1 = vertices[offset];
            float cos2 = matrix[0];
            vertices[offset] = x1 * cos2 - z2 * matrix[1];
            vertices[offset + 2] = x1 * matrix[1] + cos2 * z2;
            break;

        case 3:
            float x = vertices[offset];
            float y1 = vertices[offset + 1];
            float cos1 = matrix[0];
            vertices[offset] = x * cos1 - y1 * matrix[1];
            vertices[offset + 1] = x * matrix[1] + cos1 * y1;
            break;

        case 0:
            // Translation adds matrix[0..2] to x, y and z.
            vertices[offset + 0] += matrix[0];
            vertices[offset + 1] += matrix[1];
            vertices[offset + 2] += matrix[2];
            break;
        case 4:
            // Scaling touches only x and y; z is left as it is.
            vertices[offset + 0] *= matrix[0];
            vertices[offset + 1] *= matrix[1];
            break;
        // Mode 5 offsets x and y by matrix[0..1], then passes matrix[2..11] to
        // GlBatch.transformPoint.
        case 5:

            vertices[offset + 0] -= matrix[0];
            vertices[offset + 1] -= matrix[1];
            float x1f = matrix[2];
            float y1f = matrix[3];

            GlBatch.transformPoint(vertices, offset, matrix[4], matrix[5], matrix[6], matrix[7], matrix[8],  matrix[9],  matrix[10],  matrix[11],
                    x1f, y1f);

            break;
        case 6:
            // The vertex is treated as a point with w 1, so the matrix's translation column
            // applies; the resulting w is dropped without a divide.
            tmpIn[0] = vertices[offset];
            tmpIn[1] = vertices[offset + 1];
            tmpIn[2] = vertices[offset + 2];
            tmpIn[3] = 1.0f;
            Matrix.multiplyMV(tmpOut, 0, matrix, 0, tmpIn, 0);

            vertices[offset] = tmpOut[0];
            vertices[offset+1] = tmpOut[1];
            vertices[offset+2] = tmpOut[2];

            break;
        }

    }
    private static float tmpIn[] = new float[4];
    private static float tmpOut[] = new float[4];
    static float tmpMatrix[] = new float[16];
    private static Vector3 tmpVector = new Vector3();
    int mode;
    float matrix[] = new float[16];

}
