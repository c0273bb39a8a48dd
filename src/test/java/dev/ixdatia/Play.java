package dev.ixdatia;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** What a player does in the tests' world, on the stand-in host with the mod started. */
final class Play {
    static final Vec3 WALL = new Vec3(0.5, 65.5, Example.WALL_Z);

    private Play() {
    }

    static Example.World world() throws Exception {
        Example.startMod();
        return Example.World.create(Files.createTempDirectory("spray-test"));
    }

    /** The marks on the blocks of a box, its corners included. */
    static List<PaintMark> marks(ServerLevel level, BlockPos from, BlockPos to) {
        List<PaintMark> marks = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) marks.addAll(PaintStore.get(level).marksAt(pos));
        return marks;
    }

    static List<PaintMark> wallMarks(ServerLevel level) {
        return marks(level, new BlockPos(-2, 64, Example.WALL_Z), new BlockPos(2, 67, Example.WALL_Z));
    }

    /** Where a block mark sits in the world. */
    static Vec3 at(PaintMark mark) {
        return Vec3.atLowerCornerOf(mark.block()).add(mark.point());
    }
}
