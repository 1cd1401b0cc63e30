/*
 * Provides layer operations for a small network: transpose, concatenation, max pooling, ReLU,
 * permutation, flattening, dense layers, 1-D convolution and embedding lookup. They work on Tensor
 * data as a flat row-major float array addressed through dim sizes. Some ops allocate a new Tensor
 * of the result shape, and reluInPlace, flattenTo2d and addInPlace change their input. affine
 * chains matMul and then adds a bias, and embedTokens turns TokenEncoder ids into row copies from
 * an embedding table.
 */
package app.weather

/**
 * Tensor math. Each op does nothing (or returns null) when [CrashGuard] has
 * disabled this object, and reports any throwable to it and returns null.
 */
object TensorOps {

    @JvmStatic
    fun transpose2d(x: Tensor): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            // Element (i, j) of the r×c input sits at i*c+j and moves to j*r+i; with r=2 and c=3,
            // element (1,2) goes from index 5 to 2*2+1=5.
            val r = x.dim(0); val c = x.dim(1)
            val out = Tensor(intArrayOf(c, r))
            val src = x.data
            val dst = out.data
            for (i in 0 until r) for (j in 0 until c) dst[j * r + i] = src[i * c + j]
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    /** Concatenate rank-2 tensors along dim 1. */
    @JvmStatic
    fun concatenate(tensors: Array<Tensor>): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            // The row count comes from the first tensor, so all inputs are taken to share dim 0;
            // an empty array throws here and the op returns null.
            val d0 = tensors[0].dim(0)
            val totalCols = tensors.sumOf { it.dim(1) }
            val out = Tensor(intArrayOf(d0, totalCols))

            var offset = 0
            for (i in 0 until d0) {
                // Each output row starts at i*totalCols; with widths 2 and 3, row 1 gets 2 floats
                // from index 2 of the first tensor at offset 5, then 3 floats from index 3 of the
                // second at offset 7.
                offset = i * totalCols
                for (t in tensors) {
                    val src = t.data
                    val cols = t.dim(1)
                    System.arraycopy(src, i * cols, out.data, offset, cols)
                    offset += cols
                }
            }
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    /** Max over windows of [k] steps along dim 1, stride 1. */
    @JvmStatic
    fun maxPool(x: Tensor, k: Int): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            val b = x.dim(0); val n = x.dim(1); val c = x.dim(2)
            // Windows never run past the end: n=5 and k=2 give 4 outputs per channel.
            val outLen = n - k + 1
            val out = Tensor(intArrayOf(b, outLen, c))
            for (bi in 0 until b) for (ci in 0 until c) for (i in 0 until outLen) {
                // Data is laid out [batch][step][channel], so consecutive steps of one channel lie
                // c floats apart, which gives the kk*c stride in the window loop.
                val src = bi * n * c + i * c + ci
                val dst = bi * outLen * c + i * c + ci
                // Starting at negative infinity lets the first value in the window always replace
                // it.
                out.data[dst] = Float.NEGATIVE_INFINITY
                for (kk in 0 until k) { val v = x.data[src + kk * c]; out.data[dst] = maxOf(out.data[dst], v) }
            }
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    @JvmStatic
    fun reluInPlace(x: Tensor) {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return
        try {
            // A NaN element fails the < 0 test and is left unchanged.
            val d = x.data; for (i in d.indices) if (d[i] < 0f) d[i] = 0f
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
        }
    }

    /**
     * Reverse the dims of a rank-3 tensor: [D0,D1,D2] → [D2,D1,D0].
     */
    @JvmStatic
    fun permute3d(x: Tensor): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            val b = x.dim(0); val f = x.dim(1); val t = x.dim(2)
            val out = Tensor(intArrayOf(t, f, b))
            val src = x.data
            val dst = out.data
            for (bi in 0 until b)
                for (fi in 0 until f)
                    for (ti in 0 until t)
                        // For a [2,3,4] input the output is [4,3,2]; element (1,2,3) is read at
                        // 1*12+2*4+3=23 and written at 3*6+2*2+1=23.
                        dst[ti * b * f + fi * b + bi] = src[bi * f * t + fi * t + ti]
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    /**
     * Flatten dims 1.. of a tensor into dim 1, giving shape [B, prod(rest)].
     * In-place on the underlying data; only the shape descriptor changes.
     */
    @JvmStatic
    fun flattenTo2d(x: Tensor) {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return
        try {
            if (x.rank > 1) {
                // Multiplies dims 1 through rank-1, so [2,3,4] becomes [2,12]; tensors of rank 0
                // or 1 keep their shape.
                var flat = 1; var i = 1
                while (i < x.rank) { flat *= x.dim(i); i++ }
                x.setShape(intArrayOf(x.dim(0), flat))
            }
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
        }
    }

    /** out[B,OUT] = x[B,IN] · W[IN,OUT]. */
    @JvmStatic
    fun matMul(x: Tensor, W: Tensor): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            // The inner size is read from W's dim 0, so x's dim 1 is taken to match it.
            val b = x.dim(0); val IN = W.dim(0); val OUT = W.dim(1)
            val out = Tensor(intArrayOf(b, OUT))
            val xData = x.data
            val wData = W.data
            val outData = out.data

            for (bi in 0 until b) {
                for (o in 0 until OUT) {
                    // Initialize accumulator for this specific output element
                    val outIdx = bi * OUT + o
                    outData[outIdx] = 0f

                    // Accumulate over the input dimension IN
                    for (k in 0 until IN) {
                        outData[outIdx] += xData[(bi * IN) + k] * wData[(k * OUT) + o]
                    }
                }
            }
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    /** Add a [OUT] bias to t[B,T,OUT] in place. */
    @JvmStatic
    fun addInPlace(x: Tensor, bias: Tensor) {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return
        try {
            val b = x.dim(0); val t = x.dim(1); val f = x.dim(2)
            val xd = x.data
            val bd = bias.data
            // The same bias[k] is added at every batch and step, so bias must hold at least dim 2
            // values.
            for (i in 0 until b) for (j in 0 until t) for (k in 0 until f) xd[i * t * f + j * f + k] += bd[k]
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
        }
    }

    @JvmStatic
    fun affine(x: Tensor, W: Tensor, bias: Tensor): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            // The output width is read from bias, so it is expected to equal W's dim 1.
            val b = x.dim(0); val outF = bias.dim(0)
            val mm = matMul(x, W)
            // If matMul fails, it reports the error and returns null, and the !! then throws;
            // CrashGuard is called a second time before null is returned.
            val mmData = mm!!.data
            val biasData = bias.data

            for (i in 0 until b) {
                for (j in 0 until outF) {
                    // Directly update the 1D buffer using the [B, OUT] stride formula
                    mmData[i * outF + j] += biasData[j]
                }
            }
            return mm
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    /** Unpadded 1-D cross-correlation: [B,T,Cin] with kernel [K,Cin,Cout] gives [B,T-K+1,Cout]. */
    @JvmStatic
    fun convolve(inp: Tensor, ker: Tensor): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            val B = inp.dim(0); val Tm = inp.dim(1); val Cin = inp.dim(2)
            // Tout is the kernel's last dim, the output channel count; with Tm=10 and K=3 there
            // are L=8 output steps.
            val K = ker.dim(0); val L = Tm - K + 1; val Tout = ker.dim(2)
            val out = Tensor(intArrayOf(B, L, Tout))
            val id = inp.data
            val kd = ker.data
            for (b in 0 until B) for (o in 0 until Tout) for (p in 0 until L) {
                var sum = 0f
                for (a in 0 until K) for (c in 0 until Cin)
                    // Position p covers input steps p to p+K-1, and the kernel is read as a flat
                    // [K,Cin,Cout] array, so tap a, channel c and output o sit at
                    // (a*Cin+c)*Tout+o.
                    sum += id[b * Tm * Cin + (p + a) * Cin + c] * kd[(a * Cin + c) * Tout + o]
                out.data[b * L * Tout + p * Tout + o] = sum
            }
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

    /** Look up 128 embedding rows per string, giving shape [B, 128, EDIM]. */
    @JvmStatic
    fun embedTokens(tokens: Array<String>, E: Tensor): Tensor? {
        if (CrashGuard.isDisabled(TensorOps::class.java)) return null
        try {
            val B = tokens.size; val EDIM = E.dim(1)
            val out = Tensor(intArrayOf(B, 128, EDIM))
            val outData = out.data
            val embData = E.data
            for (b in 0 until B) {
                // Indices 0 to 127 of ids are read, so the encoding must yield at least 128 ids or
                // indexing throws and null is returned.
                val ids = TokenEncoder.instance.encode(tokens[b])
                // for each slot in this batch
                for (t in 0 until 128) {
                    // pull the embedding row id
                    val rowIndex = ids[t]

                    // compute where to start reading in `embData`…
                    val embStart = rowIndex * EDIM

                    // … and where to start writing in `outData`
                    val outStart = b * 128 * EDIM + t * EDIM

                    // copy EDIM floats in one go
                    System.arraycopy(embData, embStart, outData, outStart, EDIM)
                }
            }
            return out
        } catch (e: Throwable) {
            CrashGuard.handle(TensorOps::class.java, e)
            return null
        }
    }

}
